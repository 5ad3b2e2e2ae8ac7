/*
 * Declares the mode-parameter constants. The SPI dither options and the OMC window-size option are
 * two-string Reference values, while the IBIS options are IcpReference values built from four
 * strings. As interface fields they are implicitly public static final and are created once.
 */
package nl.galsara.estec.isoc.pgt.utils;

public interface ModeParamKeys
{
    // for spi
    public static final Reference OPTION_DITHER = new Reference
        ("OPTION_DITHER", "Dither");
    public static final Reference OPTION_NORMAL = new Reference
        ("OPTION_NORMAL", "Normal");
    // for OMC
    public static final Reference OMC_WINDOW_SIZE = new Reference
        ("OMC_WINDOW_SIZE", "Monitoring Window Size");
    // for ibis
    public static final IcpReference OPTION_FULL_IMAG = new IcpReference
        ("OPTION_FULL_IMAG", "Full Imaging", "41", "FULL IMAGING");
    /**
     * The third strings of the IBIS options run from 41 to 45 in declaration order, and the fourth
     * strings are upper-case labels.
     */
    public static final IcpReference OPTION_SPEC_TIMING = new IcpReference
        ("OPTION_SPEC_TIMING", "Spectral Timing", "42", "SPEC. TIMING");
    public static final IcpReference OPTION_REST_IMAG = new IcpReference
        ("OPTION_REST_IMAG", "Restricted Imaging", "43", "RESTRICTED");
    public static final IcpReference OPTION_TIMING = new IcpReference
        ("OPTION_TIMING", "Timing", "44", "TIMING");
    public static final IcpReference OPTION_SPECTRUM = new IcpReference
        ("OPTION_SPECTRUM", "Spectrum", "45", "SPECTRUM");
}
