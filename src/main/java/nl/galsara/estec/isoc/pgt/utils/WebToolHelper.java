/*
 * Builds query URIs for several web tools from sources, observations and dither choices, and opens
 * them in the system browser; it also looks up a source's position by name in SIMBAD. Each open
 * method passes the URI from its matching create method to Desktop.browse, logging browse failures
 * at debug and URI syntax errors at error. The create methods start from a fixed page address and
 * append ampersand-separated parameters. Decimal numbers are written with Locale.ROOT and two
 * decimals, so the separator is always a dot, and names are URL-encoded as UTF-8.
 */
package nl.galsara.estec.isoc.pgt.utils;

import esa.isoc.simbad.SimbadException;
import esa.isoc.simbad.SimbadService;
import esa.isoc.simbad.UnknownSourceException;
import esa.isoc.util.sky.Position;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Locale;

import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to open other tool in the browser
 */
public abstract class WebToolHelper {

    private static final Log LOG = LogFactory.getLog(WebToolHelper.class);
    /**
     * Null when the platform has no desktop support; isBrowseSupported checks this before asking
     * about the BROWSE action.
     */
    private static final Desktop DESKTOP = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    private static final String URL_ENCODING_CHARSET = "UTF-8";

    /**
     * Desktop.Action#BROWSE
     */
    public static boolean isBrowseSupported() {
        return null != DESKTOP && DESKTOP.isSupported(Desktop.Action.BROWSE);
    }

    public static void openPQT(Collection<? extends Source> sourceList) {
        try {
            DESKTOP.browse(createPQTURI(sourceList));
        } catch (IOException e) {
            LOG.debug("Open PQT failed", e);
        } catch (URISyntaxException e) {
            LOG.error("What!?", e);
        }
    }

    /**
     * Holds the strings from getRaHMS and getDecDMS, fixed at construction; apply is the only way
     * to make one.
     */
    public static class EquatorialCoordinates {

        public final String ra;
        public final String dec;

        public static EquatorialCoordinates apply(Position pos) {
            return new EquatorialCoordinates(pos);
        }

        private EquatorialCoordinates(Position pos) {
            this.ra = pos.getRaHMS();
            this.dec = pos.getDecDMS();
        }
    }

    /**
     * Queries simbad for a position
     * @param srcName
     * @return human display ready coordinates or NULL
     * @see esa.isoc.util.sky.Position#getRaHMS()
     * @see esa.isoc.util.sky.Position#getDecDMS()
     */
    public static EquatorialCoordinates querySimbad(final String srcName) throws SimbadException {
        // Null is returned for a null name and for a name SIMBAD does not know; a SIMBAD that
        // cannot be reached throws, so the caller can say so.
        if (null != srcName) {
            try {
                return EquatorialCoordinates.apply(SimbadService.getInstance().getPosition(srcName));
            } catch (UnknownSourceException e) {
                LOG.info(String.format("Simbad: %s", e.getMessage()));
            }
        }
        return null;
    }

    public static void openTVP(Source source, Reference dither) {
        try {
            DESKTOP.browse(createTVPURI(source, dither));
        } catch (IOException e) {
            LOG.debug("Open TVP failed", e);
        } catch (URISyntaxException e) {
            LOG.error("What!?", e);
        }
    }

    public static URI createTVPURI(Source source, Reference dither) throws URISyntaxException {

        // nextAO=true is always sent; every other parameter is added only when its input is
        // present.
        final StringBuilder query = new StringBuilder("&nextAO=true");

        if (null != source) {
            // A null or empty name is left out rather than sent as an empty sourceName.
            if (null != source.getName() && false == source.getName().isEmpty()) {
                try {
                    // URLEncoder turns spaces into '+' and escapes reserved characters, so a name
                    // like 'Crab Nebula' becomes sourceName=Crab+Nebula.
                    query.append(String.format("&sourceName=%s", URLEncoder.encode(source.getName(), URL_ENCODING_CHARSET)));
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            }

            final Position pos = source.getPosition();
            if (null != pos) {
                // An ra of 83.63309 is written as ra=83.63, with a dot whatever the default locale
                // is.
                query.append(String.format(Locale.ROOT, "&ra=%.2f", pos.getRa()));
                query.append(String.format(Locale.ROOT, "&dec=%.2f", pos.getDec()));
            }

        }

        // Hexagonal maps to H with duration 12.600, stare maps to S with 1.800, and any other
        // non-null dither falls through to R with 1.800.
        if (null != dither) {
            if (Keys.DITHER_HEX.equals(dither)) { // Hexagonal
                query.append("&dither=H");
                query.append("&duration=12.600");
            } else if (Keys.DITHER_STARE.equals(dither)) { // Stare
                query.append("&dither=S");
                query.append("&duration=1.800");
            } else {
                query.append("&dither=R");
                query.append("&duration=1.800");
            }
        }

        return new URI("http://integral.esa.int/isocweb/tvp.html?" + query);
    }

    public static void openOTE(Observation obs) {
        try {
            DESKTOP.browse(createOTEURI(obs));
        } catch (IOException e) {
            LOG.debug("Open OTE failed", e);
        } catch (URISyntaxException e) {
            LOG.error("What!?", e);
        }
    }

    public static URI createOTEURI(Observation obs) throws URISyntaxException {

        final StringBuilder query = new StringBuilder("action=intro");

        // UTF-8 is a charset every Java platform must support, so the catch below is not expected
        // to run; if it did, the URI would carry only the parameters appended before the failure.
        try {
            if (null != obs) {
                // Cleared so that the action=intro default does not stay in front of the query
                // parameters.
                query.setLength(0); // reset
                query.append("action=query");

                // instrument
                if (null != obs.getIbis()) {
                    // IBIS is sent when the IBIS part is prime and SPI when it is not; an
                    // observation without IBIS data sends no instrument.
                    query.append(String.format(
                            "&instrument=%s", false == obs.getIbis().isPrime() ? "SPI" : "IBIS"));
                }

                // dither
                if (null != obs.getDitherPattern()) {
                    // Hexagonal maps to HEX, stare maps to PNT and any other pattern maps to FVE.
                    if (Keys.DITHER_HEX.equals(obs.getDitherPattern())) {
                        query.append("&dither=HEX");
                    } else if (Keys.DITHER_STARE.equals(obs.getDitherPattern())) {
                        query.append("&dither=PNT");
                    } else {
                        query.append("&dither=FVE");
                    }
                }

                // short durations: ask for the time needed; otherwise ask for the signal reached
                if (obs.getReqDuration()[0] < 1000) {
                    query.append("&calculation=calctime&signal=3.0");
                } else {
                    query.append("&calculation=calcsignal");
                    // The first requested duration is divided by 1000 in integer arithmetic, so
                    // 12600 gives time=12 and 12999 also gives 12.
                    query.append(String.format(Locale.ROOT, "&time=%d", obs.getReqDuration()[0] / 1000));
                }

                final Source src = obs.getSource();
                if (null != src) {

                    if (null != src.getName() && false == src.getName().isEmpty()) {
                        query.append(String.format("&sourceName=%s", URLEncoder.encode(src.getName(), URL_ENCODING_CHARSET)));
                    }

                    final Position pos = src.getPosition();
                    if (null != pos) {
                        query.append(String.format(Locale.ROOT, "&ra=%.2f", pos.getRa()));
                        query.append(String.format(Locale.ROOT, "&dec=%.2f", pos.getDec()));
                    }

                    query.append(String.format("&sourceflux=%s", src.getFlux()));

                    // A selected energy band takes precedence over a line energy. A line is sent
                    // only when its energy is non-null and not NaN, and its width only when
                    // present.
                    if (src.isEnergyBandSelected()) {
                        query.append("&energy=continuum");
                        query.append(String.format(Locale.ROOT, "&emin=%.2f", src.getEnergyRangeMin()));
                        query.append(String.format(Locale.ROOT, "&emax=%.2f", src.getEnergyRangeMax()));
                        query.append(String.format(Locale.ROOT, "&pindex=%.2f", src.getIndex()));
                    } else if (null != src.getLineEnergy() && false == Double.isNaN(src.getLineEnergy())) {
                        query.append("&energy=line");
                        query.append(String.format(Locale.ROOT, "&lineEnergy=%.2f", src.getLineEnergy()));
                        if (null != src.getLineWidth()) {
                            query.append(String.format(Locale.ROOT, "&widthEnergy=%.2f", src.getLineWidth()));
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        return new URI("http://integral.esa.int/isocweb/ote.html?" + query);
    }

    public static URI createPQTURI(Collection<? extends Source> sourceList) throws URISyntaxException {

        final StringBuilder query = new StringBuilder("action=intro");

        // A null or empty list gives the plain action=intro page; otherwise the query lists the
        // sources with parameters numbered from 1.
        if (null != sourceList && false == sourceList.isEmpty()) {
            query.setLength(0); // reset
            query.append("action=query&exposureQuery=Query&coordinates=equatorial");
            // index counts only the sources that are written, so skipped ones leave no gap. With
            // sources A, blank and B, A gets sourceName1, first1 and second1, and B gets
            // sourceName2, first2 and second2.
            int index = 1;
            for (Source s : sourceList) {
                // The data rights panel stores blank coordinates as a NaN position.
                if (null != s.getPosition() && false == Double.isNaN(s.getPosition().getRa())) {
                    // A null name is sent as an empty sourceName so that every numbered triple
                    // stays complete.
                    String name = "";
                    if (null != s.getName()) {
                        try {
                            name = URLEncoder.encode(s.getName(), URL_ENCODING_CHARSET);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    query.append(String.format(Locale.ROOT, "&sourceName%d=%s", index, name));
                    // first and second carry ra and dec with two decimals, matching the
                    // coordinates=equatorial set above.
                    query.append(String.format(Locale.ROOT, "&first%d=%.2f", index, s.getPosition().getRa()));
                    query.append(String.format(Locale.ROOT, "&second%d=%.2f", index, s.getPosition().getDec()));
                    index++;
                }
            }
        }

        return new URI("http://integral.esa.int/isocweb/queryProposals.html?" + query);
    }
}
