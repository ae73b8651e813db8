package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Reads the data files (DOM) and writes the XML answers. */
final class Xml {

    private Xml() {
    }

    /** The root element of a data file. */
    static Element load(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(in);
            return document.getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    /** The child elements of parent named name, in document order. */
    static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        if (parent == null) {
            return children;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /** The element at the end of the path of child names below parent, or null. */
    static Element child(Element parent, String... path) {
        Element element = parent;
        for (String name : path) {
            List<Element> children = children(element, name);
            if (children.isEmpty()) {
                return null;
            }
            element = children.get(0);
        }
        return element;
    }

    /** The trimmed text of the element at path below parent; null when there is none. */
    static String text(Element parent, String... path) {
        Element element = child(parent, path);
        return element == null ? null : element.getTextContent().trim();
    }

    /** The texts of the children named entry of the element at path below parent. */
    static List<String> texts(Element parent, String entry, String... path) {
        List<String> texts = new ArrayList<>();
        for (Element element : children(child(parent, path), entry)) {
            texts.add(element.getTextContent().trim());
        }
        return texts;
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Builds an answer element by element; values are escaped. */
    static final class Writer {
        private final StringBuilder out = new StringBuilder();
        private final Deque<String> open = new ArrayDeque<>();

        Writer open(String name) {
            out.append('<').append(name).append('>');
            open.push(name);
            return this;
        }

        Writer open(String name, String attribute, String value) {
            out.append('<').append(name).append(' ').append(attribute).append("=\"").append(escape(value)).append("\">");
            open.push(name);
            return this;
        }

        Writer close() {
            out.append("</").append(open.pop()).append('>');
            return this;
        }

        /** An element with text; an empty text gives an empty element, null none at all. */
        Writer element(String name, Object value) {
            if (value == null) {
                return this;
            }
            String text = String.valueOf(value);
            if (text.isEmpty()) {
                out.append('<').append(name).append("/>");
            } else {
                out.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
            }
            return this;
        }

        Writer element(String name, String attribute, String attributeValue, Object value) {
            open(name, attribute, attributeValue);
            out.append(escape(String.valueOf(value)));
            return close();
        }

        @Override
        public String toString() {
            if (!open.isEmpty()) {
                throw new IllegalStateException("unclosed elements " + open);
            }
            return out.toString();
        }
    }
}
