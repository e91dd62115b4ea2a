/*
 * Tests FindAndReplaceObjectProperties, which walks the fields, lists, arrays and maps reachable
 * from an array of roots and reports each string that matches. A match is either exact or partial,
 * with or without case. Each Match carries a property path, and the helper joins it into text such
 * as ".child.name" or ".meta[k]". replace writes new text into the matched places: a partial match
 * replaces only the matched part, and an exact match replaces the whole value. Other tests cover
 * JDK classes, string builders, unmodifiable collections, cycles, transient fields, type
 * exclusions and matches reached twice.
 */
package com.norsavia.utils.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavia.utils.text.FindAndReplaceObjectProperties.Match;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class FindAndReplaceObjectPropertiesTest {

    /**
     * Has one field of each kind the walker enters, and a transient field for the tests that check
     * how transient fields are handled.
     */
    static class Node {
        String name;
        List<String> tags = new ArrayList<>();
        String[] notes;
        Map<String, String> meta = new HashMap<>();
        Node child;
        transient String secret;
    }

    /**
     * Holds "Main Street", "street light", "STREET", "Street" and "street", so exact, partial,
     * case-sensitive and case-insensitive searches each give a different set of hits.
     */
    static Node graph() {
        Node root = new Node();
        root.name = "Main Street";
        root.tags.add("street light");
        root.tags.add("x");
        root.notes = new String[]{"STREET", "y"};
        root.meta.put("k", "Street");
        root.child = new Node();
        root.child.name = "street";
        return root;
    }

    /**
     * A TreeSet removes duplicates and puts the paths in order, so the result can be compared with
     * Set.of.
     */
    static Set<String> paths(List<Match> matches) {
        Set<String> paths = new TreeSet<>();
        for (Match m : matches) {
            paths.add(String.join("", m.getPropertyPath()));
        }
        return paths;
    }

    static List<Match> find(Object root, String text, boolean partial, boolean caseSensitive) {
        return FindAndReplaceObjectProperties.find(new Object[]{root}, text, partial, caseSensitive);
    }

    @Test
    void findWalksFieldsListsArraysAndMaps() {
        Node root = graph();
        // An exact, case-sensitive search for "street" hits only the child's name.
        assertEquals(Set.of(".child.name"), paths(find(root, "street", false, true)));
        // Ignoring case adds "STREET" and "Street"; "Main Street" and "street light" are still not
        // exact matches.
        assertEquals(Set.of(".notes[0]", ".meta[k]", ".child.name"), paths(find(root, "street", false, false)));
        // A partial, case-sensitive search for "Street" hits "Main Street" and the map value, but
        // none of the lower-case strings.
        assertEquals(Set.of(".name", ".meta[k]"), paths(find(root, "Street", true, true)));
        assertEquals(Set.of(".name", ".tags[0]", ".notes[0]", ".meta[k]", ".child.name"), paths(find(root, "street", true, false)));
    }

    @Test
    void replaceWritesIntoTheMatchedPlaces() {
        Node root = graph();
        // Only the matched part changes, so "Main Street" becomes "Main Road" and "street light"
        // becomes "Road light".
        FindAndReplaceObjectProperties.replace(find(root, "street", true, false), "Road");
        assertEquals("Main Road", root.name);
        assertEquals(List.of("Road light", "x"), root.tags);
        assertArrayEquals(new String[]{"Road", "y"}, root.notes);
        assertEquals("Road", root.meta.get("k"));
        assertEquals("Road", root.child.name);
        // An exact match replaces the whole value; a root string is written back into the array.
        Object[] roots = {"x", root};
        // "X", ignoring case, exactly matches both the root string and the second tag "x".
        FindAndReplaceObjectProperties.replace(FindAndReplaceObjectProperties.find(roots, "X", false, false), "xx");
        assertEquals("xx", roots[0]);
        assertEquals("xx", root.tags.get(1));
    }

    @Test
    void fieldsOfJdkClassesAreSkipped() {
        // The set and the file both hold "street", yet only the plain String field is reported,
        // because the Set, Date and File fields belong to JDK classes and are not searched.
        class Holder {
            Set<String> set = new HashSet<>(Set.of("street"));
            Date date = new Date();
            File file = new File("street");
            String name = "street";
        }
        assertEquals(Set.of(".name"), paths(find(new Holder(), "street", false, true)));
    }

    @Test
    void replaceWritesIntoBuildersAndSkipsPlacesItCannotWrite() {
        class Text {
            /**
             * A field, an array slot and a list element that hold StringBuilders are changed in
             * place.
             */
            StringBuilder builder = new StringBuilder("street");
            StringBuilder[] builders = {new StringBuilder("street")};
            List<StringBuilder> builderList = new ArrayList<>(List.of(new StringBuilder("street")));
        }
        Text text = new Text();
        Node root = graph();
        // List.of and Map.of cannot be changed, so replace leaves them alone without throwing; the
        // list still holds "street".
        List<String> list = List.of("street");
        Object[] roots = {text, list, Map.of("k", "street"), root};
        FindAndReplaceObjectProperties.replace(FindAndReplaceObjectProperties.find(roots, "street", false, true), "road");
        assertEquals("road", text.builder.toString());
        assertEquals("road", text.builders[0].toString());
        assertEquals("road", text.builderList.get(0).toString());
        assertEquals(List.of("street"), list);
        assertEquals("road", root.child.name);
    }

    @Test
    void cyclesExclusionsAndTransientFields() {
        Node root = graph();
        root.child.child = root;
        root.secret = "street";
        // The cycle back to root is cut, and root reached again through the cycle is not walked.
        assertEquals(Set.of(".child.name", ".secret"), paths(find(root, "street", false, true)));
        // The four-argument find reports the transient field. With an empty exclusion list and
        // true as the last argument, .secret is no longer reported.
        assertEquals(Set.of(".child.name"), paths(FindAndReplaceObjectProperties.find(new Object[]{root},
                "street", false, true, List.of(), true)));
        // Excluding List, Map and String[] stops the search from entering tags, meta and notes,
        // which leaves only the two names.
        assertEquals(Set.of(".name", ".child.name"), paths(FindAndReplaceObjectProperties.find(new Object[]{root},
                "street", true, false, List.of(List.class, Map.class, String[].class), true)));
        // The same location reached from two roots is reported once, and replaced once.
        List<Match> twice = FindAndReplaceObjectProperties.find(new Object[]{root, root}, "Main", true, true);
        // Reaching root from both roots still gives a single match.
        assertEquals(1, twice.size());
        List<Match> doubled = new ArrayList<>(twice);
        doubled.addAll(twice);
        // The list holds the same match twice, yet "Main" is replaced only once; a second
        // replacement would have changed "MainMain" again.
        FindAndReplaceObjectProperties.replace(doubled, "MainMain");
        assertEquals("MainMain Street", root.name);
    }
}
