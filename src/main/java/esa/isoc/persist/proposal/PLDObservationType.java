package esa.isoc.persist.proposal;

import java.io.Serializable;

/** The observation type stored for a PGT observation type key (table pld_obs_type), e.g. OBS_TYPE_TOO. */
public class PLDObservationType implements Serializable {

  private String id;
  private String type;

  public String getType() {
    return type;
  }
}
