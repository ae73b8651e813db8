package standin;

import org.w3c.dom.Element;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The places the stand-in knows in one country (data/places/&lt;iso&gt;.xml): its time zone, the
 * length of a parent postcode (the part delivery areas are listed by), the country's name per
 * language, the list banners, postcodes with their city, province, centre, sub areas and notice, and
 * addresses. See nl.xml for the file's shape.
 */
final class Places {

    /** Positions further than this from every known address have no address. */
    static final double NEAREST_LIMIT_KM = 10;

    final String iso;
    final ZoneId zone;
    final int parentLength;
    final List<Postcode> postcodes = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, String> banners = new LinkedHashMap<>();

    /** A postcode (the parent part, e.g. 1017) with its city, province, centre and sub areas. */
    static final class Postcode {
        final Places country;
        final String code;
        final String id;
        final String city;
        final String municipality;
        final String province;
        final String provinceCode;
        final double latitude;
        final double longitude;
        final List<SubArea> subAreas = new ArrayList<>();
        /** The notice (&lt;em&gt;) that the restaurant list of this postcode carries, or null. */
        final Element notice;

        Postcode(Places country, Element element) {
            this.country = country;
            code = normalize(element.getAttribute("code"));
            id = element.getAttribute("id");
            city = element.getAttribute("city");
            municipality = attribute(element, "municipality");
            province = attribute(element, "province");
            provinceCode = attribute(element, "provinceCode");
            latitude = Double.parseDouble(element.getAttribute("lat"));
            longitude = Double.parseDouble(element.getAttribute("lng"));
            for (Element sub : Xml.children(element, "sub")) {
                subAreas.add(new SubArea(this, sub));
            }
            notice = Xml.child(element, "em");
        }
    }

    /** One of the delivery areas a postcode is split into, with its outline. */
    static final class SubArea {
        final Postcode postcode;
        final String id;
        final String name;
        final double[][] outline;

        SubArea(Postcode postcode, Element element) {
            this.postcode = postcode;
            id = element.getAttribute("id");
            name = element.getAttribute("name");
            outline = outline(element.getAttribute("polygon"));
        }

        boolean contains(double latitude, double longitude) {
            return Places.contains(outline, latitude, longitude);
        }

        /** The mean of the corners. */
        double[] centre() {
            double latitude = 0;
            double longitude = 0;
            for (double[] corner : outline) {
                latitude += corner[0];
                longitude += corner[1];
            }
            return new double[] {latitude / outline.length, longitude / outline.length};
        }
    }

    /** An address: street, house number and full postcode, in the area of its parent postcode. */
    static final class Address {
        final String id;
        final String street;
        final String number;
        final String postcode;
        final double latitude;
        final double longitude;
        final Postcode area;

        Address(Places country, Element element) {
            id = element.getAttribute("id");
            street = element.getAttribute("street");
            number = element.getAttribute("number");
            postcode = element.getAttribute("pc");
            latitude = Double.parseDouble(element.getAttribute("lat"));
            longitude = Double.parseDouble(element.getAttribute("lng"));
            area = country.postcode(normalize(postcode));
            if (area == null) {
                throw new IllegalStateException("address " + id + ": no postcode entry for " + postcode);
            }
        }
    }

    private Places(Element root) {
        iso = root.getAttribute("iso").toUpperCase(Locale.ROOT);
        zone = ZoneId.of(root.getAttribute("zone"));
        parentLength = Integer.parseInt(root.getAttribute("parent"));
        for (Element name : Xml.children(root, "name")) {
            names.put(name.getAttribute("lg"), name.getTextContent().trim());
        }
        for (Element banner : Xml.children(root, "banner")) {
            String key = banner.getAttribute("mode") + "/" + banner.getAttribute("lg");
            banners.put(key, banner.getTextContent().trim());
            if (banner.hasAttribute("one")) {
                banners.put(key + "/one", banner.getAttribute("one"));
            }
        }
        for (Element postcode : Xml.children(root, "pc")) {
            postcodes.add(new Postcode(this, postcode));
        }
        for (Element address : Xml.children(root, "a")) {
            addresses.add(new Address(this, address));
        }
    }

    /** The places of the country with this iso code (any case), or null when none are known. */
    static Places load(Path data, String iso) throws IOException {
        if (iso == null || !iso.matches("[A-Za-z]{2}")) {
            return null;
        }
        Path file = data.resolve("places").resolve(iso.toLowerCase(Locale.ROOT) + ".xml");
        return Files.exists(file) ? new Places(Xml.load(file)) : null;
    }

    /** The places of every country with a file. */
    static List<Places> all(Path data) throws IOException {
        List<Places> all = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(data.resolve("places"), "*.xml")) {
            for (Path file : files) {
                all.add(new Places(Xml.load(file)));
            }
        }
        all.sort((a, b) -> a.iso.compareTo(b.iso));
        return all;
    }

    /** The country's name in language, else in English. */
    String countryName(String language) {
        String name = names.get(language);
        return name != null ? name : names.getOrDefault("en", iso);
    }

    /**
     * The banner for mode ("delivery" or "pickup") about count restaurants, in language, else in
     * English; null if there is none.
     */
    String banner(String mode, String language, int count) {
        String key = banners.containsKey(mode + "/" + language) ? mode + "/" + language : mode + "/en";
        String banner = count == 1 && banners.containsKey(key + "/one") ? banners.get(key + "/one") : banners.get(key);
        return banner == null ? null : banner.replace("$count", String.valueOf(count));
    }

    /** The parent part of a normalized postcode, e.g. 1017 of 1017VP. */
    String parentOf(String postcode) {
        return postcode.length() > parentLength ? postcode.substring(0, parentLength) : postcode;
    }

    /** The postcode entry the normalized postcode lies in, or null. */
    Postcode postcode(String postcode) {
        String parent = parentOf(postcode);
        for (Postcode entry : postcodes) {
            if (entry.code.equals(parent)) {
                return entry;
            }
        }
        return null;
    }

    /** The sub area with this id (any case), or null. */
    SubArea subArea(String id) {
        for (Postcode postcode : postcodes) {
            for (SubArea subArea : postcode.subAreas) {
                if (subArea.id.equalsIgnoreCase(id)) {
                    return subArea;
                }
            }
        }
        return null;
    }

    /** The sub area whose outline holds the position, or null. */
    SubArea subAreaAt(double latitude, double longitude) {
        for (Postcode postcode : postcodes) {
            for (SubArea subArea : postcode.subAreas) {
                if (subArea.contains(latitude, longitude)) {
                    return subArea;
                }
            }
        }
        return null;
    }

    /**
     * The address with this street and house number (any case), within the normalized postcode
     * when one is given; null when there is none.
     */
    Address address(String street, String number, String postcode) {
        for (Address address : addresses) {
            if (address.street.equalsIgnoreCase(street.trim()) && address.number.equalsIgnoreCase(number.trim())
                    && (postcode == null || normalize(address.postcode).startsWith(parentOf(postcode)))) {
                return address;
            }
        }
        return null;
    }

    /** The known address nearest to the position, in any of the countries, within NEAREST_LIMIT_KM. */
    static Address nearest(List<Places> countries, double latitude, double longitude) {
        Address nearest = null;
        double best = NEAREST_LIMIT_KM;
        for (Places country : countries) {
            for (Address address : country.addresses) {
                double distance = distanceKm(latitude, longitude, address.latitude, address.longitude);
                if (distance <= best) {
                    best = distance;
                    nearest = address;
                }
            }
        }
        return nearest;
    }

    /** Upper case without spaces: "1017 vp" gives "1017VP". */
    static String normalize(String postcode) {
        return postcode.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    /** The great-circle distance in kilometres. */
    static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLng = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Corners of an outline written "lat,lng;lat,lng;...". */
    static double[][] outline(String polygon) {
        List<double[]> corners = new ArrayList<>();
        for (String corner : polygon.split(";")) {
            if (!corner.trim().isEmpty()) {
                String[] parts = corner.split(",");
                corners.add(new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())});
            }
        }
        return corners.toArray(new double[0][]);
    }

    /** Ray casting: an odd number of edges crossed towards higher longitudes means inside. */
    static boolean contains(double[][] outline, double latitude, double longitude) {
        if (outline.length < 3) {
            return false;
        }
        boolean inside = false;
        double[] previous = outline[outline.length - 1];
        for (double[] current : outline) {
            if ((previous[0] > latitude) != (current[0] > latitude)
                    && longitude < previous[1] + (latitude - previous[0]) * (current[1] - previous[1]) / (current[0] - previous[0])) {
                inside = !inside;
            }
            previous = current;
        }
        return inside;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
