package esa.isoc.persist.proposal;

import java.io.Serializable;

/**
 * An instrument mode (table mode): its name, the PGT mode key it stands for (e.g.
 * IBIS_MODE_STANDARD) and its default telemetry allocation.
 */
public class Mode implements Serializable {

  private ModeId id;
  private String pldKey;
  private int defaultTM;

  public ModeId getId() {
    return id;
  }

  public String getPLDKey() {
    return pldKey;
  }

  public int getDefaultTM() {
    return defaultTM;
  }
}
