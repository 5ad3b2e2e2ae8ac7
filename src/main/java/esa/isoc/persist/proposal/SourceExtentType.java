package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A source extent (table src_extent_type), found by its PGT key, e.g. SRC_EXT_POINT. */
public class SourceExtentType implements Serializable {

  private String id;
  private String pldKey;
}
