package esa.isoc.persist.proposal;

import java.io.Serializable;

/** A choice of prime instrument (table prime_instrument), found by its PGT key, e.g. PRIME_INST_IBIS. */
public class PrimeInstrument implements Serializable {

  private String id;
  private String pldKey;
}
