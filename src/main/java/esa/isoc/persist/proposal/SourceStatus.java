package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A status code of subscription sources (table source_status), such as 'V'. */
public class SourceStatus implements Serializable {

  private String id;
}
