package esa.isoc.persist.proposal;

import java.io.Serializable;

/** The dither pattern stored for a PGT dither key (table pld_pattern), e.g. DITHER_HEX. */
public class PLDPattern implements Serializable {

  private String id;
  private String pattern;

  public String getPattern() {
    return pattern;
  }
}
