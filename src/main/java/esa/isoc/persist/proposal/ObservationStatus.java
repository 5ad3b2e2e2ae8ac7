package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A status code of observations (table obs_status), such as 'V'. */
public class ObservationStatus implements Serializable {

  private String id;
}
