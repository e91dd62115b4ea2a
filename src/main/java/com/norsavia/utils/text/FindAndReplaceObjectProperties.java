package com.norsavia.utils.text;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Utility for locating and replacing string occurrences in arbitrarily nested
 * object graphs.
 *
 * <p>The class walks every object provided in the root array, inspecting
 * instance fields, list elements, array members and map values. Each
 * distinct string occurrence is recorded as a {@link Match} that carries access
 * metadata describing how to fetch or update the value later.</p>
 *
 * <p>Key searching features:</p>
 * <ul>
 *     <li>Supports exact matches and partial substring matches.</li>
 *     <li>Allows case-sensitive or case-insensitive comparisons.</li>
 *     <li>Exclusion list for types whose instances should be skipped (e.g.,
 *     UI components, binary data).</li>
 *     <li>Recursive traversal that safely handles cyclic graphs by remembering
 *     identities currently on the stack.</li>
 * </ul>
 *
 * <p>Replacement support includes partial substring replacement, write-back
 * for fields, list elements, array elements and map values, and the
 * ability to route those operations via the {@link Match} objects returned
 * from the search phase.</p>
 */
public class FindAndReplaceObjectProperties {

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private FindAndReplaceObjectProperties() { }

    /**
     * Searches for occurrences of {@code textToFind} inside the provided object graphs.
     * <p>
     * The search performs a deep traversal of public and private fields,
     * lists, maps and arrays. It keeps track of the objects on the current traversal path
     * to avoid infinite recursion when dealing with cyclic graphs.
     * </p>
     *
     * @param objects array of root objects to search.
     * @param textToFind literal text to compare against.
     * @param partialMatch {@code true} to match substrings, {@code false} to match the full
     *                     property value exactly.
     * @param caseSensitive {@code true} to use case-sensitive comparisons,
     *                      {@code false} to perform case-insensitive matching.
     * @return list of {@link Match} objects describing each occurrence.
     */
    public static List<Match> find(Object[] objects, String textToFind, boolean partialMatch, boolean caseSensitive) {
        return find(objects, textToFind, partialMatch, caseSensitive, Collections.emptyList(), false);
    }

    /**
     * Searches the provided object graphs for {@code textToFind}, skipping any values whose
     * runtime types are assignable to one of the {@code excludedTypes}.
     *
     * @param objects array of root objects to search.
     * @param textToFind literal text to compare against.
     * @param partialMatch {@code true} to match substrings, {@code false} to match the full
     *                     property value exactly.
     * @param caseSensitive {@code true} to use case-sensitive comparisons,
     *                      {@code false} to perform case-insensitive matching.
     * @param excludedTypes list of types that should be skipped entirely during traversal.
     * @return list of {@link Match} objects describing each occurrence.
     */
    public static List<Match> find(Object[] objects, String textToFind, boolean partialMatch, boolean caseSensitive,
                                   List<Class<?>> excludedTypes) {
        return find(objects, textToFind, partialMatch, caseSensitive, excludedTypes, false);
    }

    /**
     * Searches the provided object graphs for {@code textToFind}, skipping any values whose
     * runtime types are assignable to one of the {@code excludedTypes} and optionally skipping any fields
     * declared with the {@code transient} modifier.
     *
     * @param objects array of root objects to search.
     * @param textToFind literal text to compare against.
     * @param partialMatch {@code true} to match substrings, {@code false} to match the full
     *                     property value exactly.
     * @param caseSensitive {@code true} to use case-sensitive comparisons,
     *                      {@code false} to perform case-insensitive matching.
     * @param excludedTypes list of types that should be skipped entirely during traversal.
     * @param ignoreTransientFields whether fields with the {@code transient} modifier should be
     *                              excluded from the search.
     * @return list of {@link Match} objects describing each occurrence.
     */
    public static List<Match> find(Object[] objects, String textToFind, boolean partialMatch, boolean caseSensitive,
                                   List<Class<?>> excludedTypes, boolean ignoreTransientFields) {
        // A null root array or null search text yields the shared immutable empty list, never
        // null, so callers must not add to the result.
        if (objects == null || textToFind == null) {
            return Collections.emptyList();
        }

        // The target is normalized once here; each candidate is normalized the same way in
        // textMatches, so both sides are compared in the same case.
        String normalizedTarget = normalize(textToFind, caseSensitive);
        List<Match> matches = new ArrayList<>();
        // This set is shared across all roots, so a location reachable from two roots is reported
        // once, under the root that reached it first.
        Set<MatchKey> uniqueMatches = new HashSet<>();
        // One deque is reused for the whole search: each step pushes a segment and pops it after
        // returning, and every Match takes its own copy.
        Deque<String> path = new ArrayDeque<>();
        Set<Class<?>> excluded = normalizeExcluded(excludedTypes);

        for (int i = 0; i < objects.length; i++) {
            // Identity-based so the graph's own equals and hashCode are never called, and two
            // equal but distinct objects are both walked.
            Set<Object> traversalStack = Collections.newSetFromMap(new IdentityHashMap<>());
            Object candidate = objects[i];
            if (candidate == null) {
                continue;
            }
            // Clears any segments left over from the previous root before this one starts.
            path.clear();
            // The root's descriptor points at slot i of the caller's array, so a root that is
            // itself a matching string is replaced by writing objects[i].
            exploreValue(candidate, candidate, matches, traversalStack, uniqueMatches, path,
                    normalizedTarget, textToFind, partialMatch, caseSensitive, ignoreTransientFields, excluded,
                    Match.AccessDescriptor.arrayElement(objects, i));
        }

        return matches;
    }

    /**
     * Replaces the previously located string values referenced by {@code matches} with
     * {@code replacementText}.
     * <p>
     * Exact matches always replace the entire value. Partial matches replace only the matched
     * textual fragments and preserve the remaining content, honoring the case-sensitivity flag
     * that produced the match.
     * </p>
     *
     * @param matches array of matches returned by {@link #find(Object[], String, boolean, boolean)}.
     * @param replacementText the new value to insert into each matched location.
     */
    public static void replace(Match[] matches, String replacementText) {
        if (matches == null || replacementText == null) {
            return;
        }
        // Applies each location at most once. Without this, two matches for one slot would replace
        // twice: partial "a" to "aa" would turn "a" into "aaaa".
        Set<MatchKey> processed = new HashSet<>();
        for (Match match : matches) {
            if (match == null) {
                continue;
            }
            Match.AccessDescriptor descriptor = match.getAccessDescriptor();
            if (descriptor == null) {
                continue;
            }
            MatchKey key = MatchKey.from(descriptor);
            if (processed.add(key)) {
                // Only the first match for a location is used; its target and flags decide the
                // replacement.
                applyReplacement(match, replacementText);
            }
        }
    }

    /**
     * Convenience overload that accepts a {@link List} of {@link Match} objects.
     *
     * @param matches list of match descriptors returned by the search phase.
     * @param replacementText the replacement text to inject.
     */
    public static void replace(List<Match> matches, String replacementText) {
        if (matches == null) {
            return;
        }
        // Works on a snapshot array, so the list is not iterated while values are being written.
        replace(matches.toArray(new Match[0]), replacementText);
    }

    /**
     * Applies a single replacement operation defined by {@code match}.
     *
     * @param match match describing the location to update.
     * @param replacementText new text that should replace the matched content.
     */
    private static void applyReplacement(Match match, String replacementText) {
        // The value is read from the live location rather than taken from the match, so edits made
        // after find are honored. A slot that no longer holds text is skipped.
        String currentValue = readStringValue(match);
        if (currentValue == null) {
            return;
        }

        String updatedValue;
        // Partial replacement uses the target text and case flag stored in the match, not any
        // setting of this call.
        if (match.isPartialMatch()) {
            updatedValue = replacePartial(currentValue, match.getTargetText(), replacementText, match.isCaseSensitive());
        } else {
            // An exact match overwrites whatever text is now at the location, without comparing it
            // to the target again.
            updatedValue = replacementText;
        }

        // Nothing is written when the text is unchanged, so unmodifiable lists and maps are not
        // touched in that case.
        if (Objects.equals(currentValue, updatedValue)) {
            return;
        }

        writeStringValue(match, updatedValue);
    }

    /**
     * Reads the current string value referenced by a match.
     *
     * @param match match describing the location to fetch.
     * @return the string stored at the location or {@code null} if the value is not a string or
     * cannot be accessed safely.
     */
    private static String readStringValue(Match match) {
        Match.AccessDescriptor descriptor = match.getAccessDescriptor();
        if (descriptor == null) {
            return null;
        }
        // Only IllegalAccessException is caught; exceptions thrown by setAccessible or by a
        // container's own get propagate to the caller.
        try {
            switch (descriptor.getType()) {
                case FIELD -> {
                    Object container = descriptor.getContainer();
                    Field field = descriptor.getField();
                    if (container == null || field == null) {
                        return null;
                    }
                    field.setAccessible(true);
                    return asString(field.get(container));
                }
                case LIST_INDEX -> {
                    if (!(descriptor.getContainer() instanceof List)) {
                        return null;
                    }
                    List<?> list = (List<?>) descriptor.getContainer();
                    Integer listIndex = descriptor.getIndex();
                    // The list may have shrunk since find; an out-of-range index reads as null,
                    // which makes the caller skip it.
                    if (listIndex == null || listIndex < 0 || listIndex >= list.size()) {
                        return null;
                    }
                    return asString(list.get(listIndex));
                }
                case ARRAY_INDEX -> {
                    Object array = descriptor.getContainer();
                    Integer arrayIndex = descriptor.getIndex();
                    if (array == null || arrayIndex == null) {
                        return null;
                    }
                    if (!array.getClass().isArray()) {
                        return null;
                    }
                    int length = Array.getLength(array);
                    if (arrayIndex < 0 || arrayIndex >= length) {
                        return null;
                    }
                    return asString(Array.get(array, arrayIndex));
                }
                case MAP_VALUE -> {
                    if (!(descriptor.getContainer() instanceof Map)) {
                        return null;
                    }
                    Map<?, ?> map = (Map<?, ?>) descriptor.getContainer();
                    Object key = descriptor.getMapKey();
                    // A key removed since find reads as null, so the entry is skipped instead of
                    // being re-created.
                    if (!map.containsKey(key)) {
                        return null;
                    }
                    return asString(map.get(key));
                }
                default -> {
                    return null;
                }
            }
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Writes a new string value into the location described by {@code match}.
     *
     * @param match match describing the location to update.
     * @param newValue value to assign to the referenced location.
     */
    @SuppressWarnings("unchecked")
    private static void writeStringValue(Match match, String newValue) {
        Match.AccessDescriptor descriptor = match.getAccessDescriptor();
        if (descriptor == null) {
            return;
        }
        try {
            switch (descriptor.getType()) {
                case FIELD -> {
                    Object container = descriptor.getContainer();
                    Field field = descriptor.getField();
                    if (container == null || field == null) {
                        return;
                    }
                    field.setAccessible(true);
                    if (!replaceInBuilder(field.get(container), newValue)) {
                        field.set(container, newValue);
                    }
                }
                case LIST_INDEX -> {
                    if (!(descriptor.getContainer() instanceof List)) {
                        return;
                    }
                    List<Object> list = (List<Object>) descriptor.getContainer();
                    Integer listIndex = descriptor.getIndex();
                    if (listIndex == null || listIndex < 0 || listIndex >= list.size()) {
                        return;
                    }
                    // Sets the element at the index recorded during find; inserting or removing
                    // elements since then shifts which element this is.
                    if (!replaceInBuilder(list.get(listIndex), newValue)) {
                        list.set(listIndex, newValue);
                    }
                }
                case ARRAY_INDEX -> {
                    Object array = descriptor.getContainer();
                    Integer arrayIndex = descriptor.getIndex();
                    if (array == null || arrayIndex == null) {
                        return;
                    }
                    if (!array.getClass().isArray()) {
                        return;
                    }
                    int length = Array.getLength(array);
                    if (arrayIndex < 0 || arrayIndex >= length) {
                        return;
                    }
                    if (!replaceInBuilder(Array.get(array, arrayIndex), newValue)) {
                        Array.set(array, arrayIndex, newValue);
                    }
                }
                case MAP_VALUE -> {
                    if (!(descriptor.getContainer() instanceof Map)) {
                        return;
                    }
                    Map<Object, Object> map = (Map<Object, Object>) descriptor.getContainer();
                    Object key = descriptor.getMapKey();
                    if (!map.containsKey(key)) {
                        return;
                    }
                    if (!replaceInBuilder(map.get(key), newValue)) {
                        map.put(key, newValue);
                    }
                }
                default -> {
                }
            }
        } catch (IllegalAccessException | IllegalArgumentException | UnsupportedOperationException e) {
            // Ignore and fail silently; the replacement could not be applied, as when a text field
            // or array slot does not take a String (a CharBuffer field, say), or a list or map is
            // unmodifiable (List.of, Map.of).
        }
    }

    /**
     * Sets the text of a StringBuilder or StringBuffer in place, since its slot may not take a
     * String.
     *
     * @param value value currently held by the location.
     * @param newValue text to put into it.
     * @return {@code true} when {@code value} was such a builder and now holds {@code newValue}.
     */
    private static boolean replaceInBuilder(Object value, String newValue) {
        if (value instanceof StringBuilder builder) {
            builder.replace(0, builder.length(), newValue);
        } else if (value instanceof StringBuffer buffer) {
            buffer.replace(0, buffer.length(), newValue);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Safely converts an object into a {@link String} when possible.
     *
     * @param value object to coerce.
     * @return string representation of {@code value} or {@code null} if {@code value} is not
     * {@link CharSequence}.
     */
    private static String asString(Object value) {
        // Any CharSequence, such as a StringBuilder, is read as its current text. Null and all
        // other types give null, which callers treat as "skip".
        return value instanceof CharSequence ? value.toString() : null;
    }

    /**
     * Replaces every occurrence of {@code target} in {@code source} with {@code replacement} honoring case sensitivity.
     *
     * @param source original string.
     * @param target substring that should be replaced.
     * @param replacement new substring.
     * @param caseSensitive whether the search should be case-sensitive.
     * @return string with all matching substrings replaced or {@code source} when no match
     * exists.
     */
    private static String replacePartial(String source, String target, String replacement, boolean caseSensitive) {
        // An empty target leaves the text as is; String.replace with an empty target would insert
        // the replacement between every character, "ab" becoming "-a-b-" for "-".
        if (target == null || target.isEmpty()) {
            return source;
        }
        if (caseSensitive) {
            return source.replace(target, replacement);
        }
        // Positions are found in lower-cased copies, but text is copied from the original, so
        // unmatched parts keep their case: "Main Street" with target "street" and replacement
        // "Road" gives "Main Road". The copies are lower-cased char by char, so they keep the
        // original's length and positions, which String.toLowerCase does not for a dotted capital I.
        String lowerSource = new String(source.chars().map(Character::toLowerCase).toArray(), 0, source.length());
        String lowerTarget = new String(target.chars().map(Character::toLowerCase).toArray(), 0, target.length());
        StringBuilder builder = new StringBuilder();
        int fromIndex = 0;
        while (true) {
            int matchIndex = lowerSource.indexOf(lowerTarget, fromIndex);
            if (matchIndex < 0) {
                builder.append(source.substring(fromIndex));
                break;
            }
            builder.append(source, fromIndex, matchIndex).append(replacement);
            // Searching resumes after the match, so matches never overlap: "aaa" with target "aa"
            // and replacement "b" gives "ba".
            fromIndex = matchIndex + target.length();
        }
        return builder.toString();
    }

    /**
     * Recursively explores the provided {@code value} graph and collects any matching string
     * occurrences.
     *
     * @param value current value currently being inspected.
     * @param rootObject original root object that the value belongs to.
     * @param matches mutable accumulator that receives newly created {@link Match} entries.
     * @param traversalStack identities currently on the recursion stack to detect cycles.
     * @param uniqueMatches set that prevents duplicate matches from the same access descriptor.
     * @param path mutable path describing the property hierarchy for the current value.
     * @param normalizedTarget the search text normalized according to the case-sensitivity flag.
     * @param originalTarget the raw search text provided by the caller.
     * @param partialMatch whether partial (substring) matching is enabled.
     * @param caseSensitive whether matching should be performed with case sensitivity.
     * @param ignoreTransientFields when true, skip fields declared with the {@code transient} modifier.
     * @param descriptor descriptor describing how the current value was obtained.
     * @param excludedTypes set of classes that should be skipped entirely during traversal.
     */
    private static void exploreValue(Object value, Object rootObject, List<Match> matches,
                                     Set<Object> traversalStack, Set<MatchKey> uniqueMatches,
                                     Deque<String> path, String normalizedTarget, String originalTarget,
                                     boolean partialMatch, boolean caseSensitive, boolean ignoreTransientFields,
                                     Set<Class<?>> excludedTypes, Match.AccessDescriptor descriptor) {
        if (value == null) {
            return;
        }
        // Exclusion is checked before the string test, so excluding String or CharSequence
        // suppresses every text match, and an excluded container's contents are never visited.
        if (isExcluded(value, excludedTypes)) {
            return;
        }
        // Text values are leaves: they are matched on their toString and never walked into.
        if (value instanceof CharSequence candidate) {
            String textual = candidate.toString();
            if (textMatches(textual, normalizedTarget, partialMatch, caseSensitive)) {
                // The key is the location, not the text, so the same slot reached along a second
                // path is not reported twice.
                MatchKey key = MatchKey.from(descriptor);
                if (!uniqueMatches.add(key)) {
                    return;
                }
                // The path is copied because the shared deque keeps changing after this match is
                // recorded.
                matches.add(new Match(rootObject, descriptor.getContainer(), descriptor, textual,
                        new ArrayList<>(path), originalTarget, partialMatch, caseSensitive));
            }
            return;
        }

        // Boxed numbers, booleans, characters, enums and Class objects are not walked, so text
        // held inside them, such as an enum constant's name, is never matched.
        if (isTerminal(value.getClass())) {
            return;
        }

        // Only objects on the current path are skipped. This cuts cycles, while an object shared
        // by two branches is walked from each of them.
        if (traversalStack.contains(value)) {
            return;
        }

        // Removal happens in finally so the object leaves the path even when a child throws.
        traversalStack.add(value);
        try {
            // Arrays come before the List and Map checks. Elements of primitive arrays are boxed
            // by Array.get and then stop at the terminal check.
            if (value.getClass().isArray()) {
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    Object element = Array.get(value, i);
                    path.add("[" + i + "]");
                    exploreValue(element, rootObject, matches, traversalStack, uniqueMatches, path,
                            normalizedTarget, originalTarget, partialMatch, caseSensitive, ignoreTransientFields,
                            excludedTypes, Match.AccessDescriptor.arrayElement(value, i));
                    path.removeLast();
                }
                return;
            }

            // Lists are read by index so that each match can be written back with set at the same
            // index.
            if (value instanceof List<?> list) {
                for (int i = 0; i < list.size(); i++) {
                    Object element = list.get(i);
                    path.add("[" + i + "]");
                    exploreValue(element, rootObject, matches, traversalStack, uniqueMatches, path,
                            normalizedTarget, originalTarget, partialMatch, caseSensitive, ignoreTransientFields,
                            excludedTypes, Match.AccessDescriptor.listElement(list, i));
                    path.removeLast();
                }
                return;
            }

            // Only map values are searched; keys are never matched. The path shows the key's
            // toString, or "null" for a null key.
            if (value instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    Object entryValue = entry.getValue();
                    path.add("[" + Objects.toString(entry.getKey()) + "]");
                    exploreValue(entryValue, rootObject, matches, traversalStack, uniqueMatches, path,
                            normalizedTarget, originalTarget, partialMatch, caseSensitive, ignoreTransientFields,
                            excludedTypes, Match.AccessDescriptor.mapValue(map, entry.getKey()));
                    path.removeLast();
                }
                return;
            }

            // Collections other than List and Map, such as sets, have no branch of their own and
            // are walked through their fields here. The JDK's own ones, such as HashSet, keep their
            // contents in fields that cannot be made accessible on Java 17, so they are not searched.
            for (Field field : getAllFields(value.getClass())) {
                // Static fields are not part of the instance and are never searched.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (ignoreTransientFields && Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                // Needed to read private fields, including private fields inherited from
                // superclasses. Fields that cannot be made accessible, such as those of JDK
                // classes on Java 17, are skipped.
                if (!field.trySetAccessible()) {
                    continue;
                }
                Object fieldValue;
                try {
                    fieldValue = field.get(value);
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped and the walk continues with the next
                    // one.
                    continue;
                }
                path.add("." + field.getName());
                exploreValue(fieldValue, rootObject, matches, traversalStack, uniqueMatches, path, normalizedTarget,
                        originalTarget, partialMatch, caseSensitive, ignoreTransientFields, excludedTypes,
                        Match.AccessDescriptor.field(value, field));
                path.removeLast();
            }
        } finally {
            traversalStack.remove(value);
        }
    }

    /**
     * Determines whether {@code candidate} matches the supplied search parameters.
     *
     * @param candidate candidate text under inspection.
     * @param normalizedTarget search text normalized according to the case-sensitivity rule.
     * @param partialMatch whether substring matching is allowed.
     * @param caseSensitive whether the comparison should honor case.
     * @return {@code true} when the candidate matches.
     */
    private static boolean textMatches(String candidate, String normalizedTarget, boolean partialMatch, boolean caseSensitive) {
        if (candidate == null) {
            return false;
        }
        String normalizedCandidate = normalize(candidate, caseSensitive);
        if (partialMatch) {
            // With partial matching an empty target matches every string, because every string
            // contains the empty string. An exact empty target matches only empty strings.
            return normalizedCandidate.contains(normalizedTarget);
        }
        return normalizedCandidate.equals(normalizedTarget);
    }

    /**
     * Normalizes text based on the case-sensitivity flag so that original case can be preserved
     * when necessary.
     *
     * @param input text to normalize.
     * @param caseSensitive whether case should be preserved.
     * @return {@code input} when case-sensitive; lower-case variant otherwise.
     */
    private static String normalize(String input, boolean caseSensitive) {
        // Locale.ROOT keeps lower-casing independent of the default locale, so a search finds the
        // same matches on every machine.
        return caseSensitive ? input : input.toLowerCase(Locale.ROOT);
    }

    /**
     * Normalizes a list of excluded classes into a set for constant-time lookups.
     *
     * @param excludedTypes raw list of exclusion entries.
     * @return set of unique, non-null exclusion types.
     */
    private static Set<Class<?>> normalizeExcluded(List<Class<?>> excludedTypes) {
        // Null entries are dropped so that isExcluded never calls isAssignableFrom on null.
        if (excludedTypes == null || excludedTypes.isEmpty()) {
            return Collections.emptySet();
        }
        Set<Class<?>> result = new HashSet<>();
        for (Class<?> type : excludedTypes) {
            if (type != null) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Checks whether the runtime type of {@code value} matches one of the excluded classes or
     * assignable supertypes that were provided by the caller.
     *
     * @param value value currently being traversed.
     * @param excludedTypes set of excluded classes.
     * @return {@code true} when traversal should skip this value entirely.
     */
    private static boolean isExcluded(Object value, Set<Class<?>> excludedTypes) {
        if (excludedTypes == null || excludedTypes.isEmpty() || value == null) {
            return false;
        }
        Class<?> valueClass = value.getClass();
        for (Class<?> excluded : excludedTypes) {
            // isAssignableFrom makes an excluded supertype or interface exclude every subtype.
            // Excluding Object skips everything, including the roots.
            if (excluded.isAssignableFrom(valueClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether objects of {@code type} should be treated as terminal and not traversed
     * further.
     *
     * @param type runtime type to test.
     * @return {@code true} when the type is primitive or one of the known terminal types.
     */
    private static boolean isTerminal(Class<?> type) {
        // value.getClass() is never primitive; boxed values are caught by the Number, Boolean and
        // Character checks.
        return type.isPrimitive()
                || Number.class.isAssignableFrom(type)
                || Boolean.class.isAssignableFrom(type)
                || Character.class.isAssignableFrom(type)
                || Enum.class.isAssignableFrom(type)
                || type.equals(Class.class);
    }

    /**
     * Collects all declared fields from {@code type} up to but excluding {@link Object}.
     *
     * @param type class whose fields should be collected.
     * @return list of fields declared within {@code type} and its superclasses.
     */
    private static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = type;
        // Subclass fields come first, then each superclass in turn, stopping before Object. A
        // field hidden by a subclass field of the same name is still searched, with the same path
        // segment but a different Field.
        while (current != null && !current.equals(Object.class)) {
            Collections.addAll(fields, current.getDeclaredFields());
            current = current.getSuperclass();
        }
        return fields;
    }

    /**
     * Detailed description of a string match found within the traversed object graph.
     */
    public static final class Match {

        /**
         * Category of access that was used to reach the matched value.
         */
        public enum AccessType {
            FIELD,
            LIST_INDEX,
            ARRAY_INDEX,
            MAP_VALUE
        }

        /**
         * Descriptor that captures how the value referenced by a {@link Match} can be
         * discovered again at runtime.
         */
        public static final class AccessDescriptor {
            /**
             * The descriptor fixes a slot, not a value: a field, list or array index, or map key
             * within one specific container object.
             */
            private final AccessType type;
            private final Object container;
            private final Field field;
            private final Integer index;
            private final Object mapKey;

            private AccessDescriptor(AccessType type, Object container, Field field, Integer index, Object mapKey) {
                this.type = type;
                this.container = container;
                this.field = field;
                this.index = index;
                this.mapKey = mapKey;
            }

            /**
             * Creates a descriptor for field access.
             *
             * @param container owning object.
             * @param field reflective field representing the property.
             * @return descriptor bound to the field.
             */
            public static AccessDescriptor field(Object container, Field field) {
                return new AccessDescriptor(AccessType.FIELD, container, field, null, null);
            }

            /**
             * Creates a descriptor for a {@link List} element access.
             *
             * @param container list instance.
             * @param index index of the element.
             * @return descriptor bound to the index inside the list.
             */
            public static AccessDescriptor listElement(List<?> container, int index) {
                return new AccessDescriptor(AccessType.LIST_INDEX, container, null, index, null);
            }

            /**
             * Creates a descriptor for an array element access.
             *
             * @param array array instance.
             * @param index index of the element.
             * @return descriptor bound to the array element.
             */
            public static AccessDescriptor arrayElement(Object array, int index) {
                return new AccessDescriptor(AccessType.ARRAY_INDEX, array, null, index, null);
            }

            /**
             * Creates a descriptor for accessing a map value by key.
             *
             * @param map map instance.
             * @param key key corresponding to the value.
             * @return descriptor that targets the map entry associated with {@code key}.
             */
            public static AccessDescriptor mapValue(Map<?, ?> map, Object key) {
                return new AccessDescriptor(AccessType.MAP_VALUE, map, null, null, key);
            }

            /**
             * @return the category of access applied to reach the value.
             */
            public AccessType getType() {
                return type;
            }

            /**
             * @return the container object that owns the referenced value.
             */
            public Object getContainer() {
                return container;
            }

            /**
             * @return reflective field reference when {@link #getType()} is {@link AccessType#FIELD}.
             */
            public Field getField() {
                return field;
            }

            /**
             * @return index for list/array accesses; {@code null} otherwise.
             */
            public Integer getIndex() {
                return index;
            }

            /**
             * @return map key for map accesses; {@code null} otherwise.
             */
            public Object getMapKey() {
                return mapKey;
            }
        }

        private final Object rootObject;
        private final Object container;
        private final AccessDescriptor accessDescriptor;
        private final String matchedText;
        private final List<String> propertyPath;
        private final String targetText;
        private final boolean partialMatch;
        private final boolean caseSensitive;

        private Match(Object rootObject, Object container, AccessDescriptor descriptor, String matchedText,
                      List<String> propertyPath, String targetText, boolean partialMatch, boolean caseSensitive) {
            this.rootObject = rootObject;
            this.container = container;
            this.accessDescriptor = descriptor;
            this.matchedText = matchedText;
            // Wraps the copy made in exploreValue, so callers cannot change the path.
            this.propertyPath = Collections.unmodifiableList(propertyPath);
            this.targetText = targetText;
            this.partialMatch = partialMatch;
            this.caseSensitive = caseSensitive;
        }

        /**
         * @return original object supplied to
         * {@link FindAndReplaceObjectProperties#find(Object[], String, boolean, boolean)}
         * that contains this match.
         */
        public Object getRootObject() {
            return rootObject;
        }

        /**
         * @return the container object that directly holds the matched property or element.
         */
        public Object getContainer() {
            return container;
        }

        /**
         * @return access descriptor describing how to reach the matched property.
         */
        public AccessDescriptor getAccessDescriptor() {
            return accessDescriptor;
        }

        /**
         * @return text that was matched exactly as stored in the object graph.
         */
        public String getMatchedText() {
            return matchedText;
        }

        /**
         * @return immutable list describing the path from the root object to the matched value.
         */
        public List<String> getPropertyPath() {
            return propertyPath;
        }

        /**
         * @return search text that produced this match.
         */
        public String getTargetText() {
            return targetText;
        }

        /**
         * @return indicates whether partial matching was enabled when the result was found.
         */
        public boolean isPartialMatch() {
            return partialMatch;
        }

        /**
         * @return indicates whether case-sensitive matching was used to find this match.
         */
        public boolean isCaseSensitive() {
            return caseSensitive;
        }

        @Override
        public String toString() {
            // Reads the descriptor directly; every match built by find has one.
            return "Match{" +
                    "rootObject=" + rootObject +
                    ", container=" + container +
                    ", accessType=" + accessDescriptor.type +
                    ", matchedText='" + matchedText + '\'' +
                    ", propertyPath=" + propertyPath +
                    ", targetText='" + targetText + '\'' +
                    ", partialMatch=" + partialMatch +
                    ", caseSensitive=" + caseSensitive +
                    '}';
        }
    }

    /**
     * Identity-based key to deduplicate matches that belong to the same access descriptor.
     */
    private static final class MatchKey {
        private final Match.AccessType type;
        private final Object container;
        private final Field field;
        private final Integer index;
        private final Object mapKey;
        private final int hash;

        private MatchKey(Match.AccessType type, Object container, Field field, Integer index, Object mapKey) {
            this.type = type;
            this.container = container;
            this.field = field;
            this.index = index;
            this.mapKey = mapKey;
            // Computed once, because replace and find look keys up while containers are being
            // changed.
            this.hash = computeHash();
        }

        private static MatchKey from(Match.AccessDescriptor descriptor) {
            return new MatchKey(descriptor.getType(), descriptor.getContainer(), descriptor.getField(),
                    descriptor.getIndex(), descriptor.getMapKey());
        }

        private int computeHash() {
            int result = type.hashCode();
            // The identity hash is used because a container's own hashCode changes with its
            // contents: a list's hash changes once one of its elements is replaced.
            result = 31 * result + System.identityHashCode(container);
            result = 31 * result + (field != null ? field.hashCode() : 0);
            result = 31 * result + (index != null ? index.hashCode() : 0);
            result = 31 * result + (mapKey != null ? mapKey.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MatchKey other)) {
                return false;
            }
            return type == other.type
                    && container == other.container
                    && Objects.equals(field, other.field)
                    && Objects.equals(index, other.index)
                    && Objects.equals(mapKey, other.mapKey);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    /**
     * Executable demonstration that runs a set of predefined search scenarios against a sample
     * object graph.
     *
     * @param args command-line arguments (currently unused).
     */
    public static void main(String[] args) {
        Object[] sampleData = buildSampleData();
        runCase("Exact match (case-sensitive)", sampleData, "Metropolis", false, true);
        // Expected to match three strings: "123 Main Street", "Street smarts" and "street" in
        // Bob's string array.
        runCase("Partial match (case-insensitive)", sampleData, "street", true, false);
        runCase("List element match", sampleData, "beta tester", false, false);
        // Only the string "42" in the office metadata matches. The Integer 42 in Alice's misc
        // array is terminal and is never compared.
        runCase("Array element match", sampleData, "42", false, true);
    }

    /**
     * Executes a single scenario for {@link #main(String[])} and prints the results.
     *
     * @param description human readable label for the scenario.
     * @param sampleData object graph to search.
     * @param query search string.
     * @param partial whether partial matches should be allowed.
     * @param caseSensitive whether the search is case-sensitive.
     */
    private static void runCase(String description, Object[] sampleData, String query, boolean partial, boolean caseSensitive) {
        System.out.println("=== " + description + " ===");
        List<Match> matches = find(sampleData, query, partial, caseSensitive);
        if (matches.isEmpty()) {
            System.out.println("No matches found.");
            return;
        }
        for (Match match : matches) {
            System.out.println(match);
        }
    }

    /**
     * Builds a small object graph that demonstrates nested structures used for testing.
     *
     * @return array of sample {@link Person} instances.
     */
    private static Object[] buildSampleData() {
        Map<String, String> homeMetadata = new HashMap<>();
        homeMetadata.put("type", "home");
        homeMetadata.put("zone", "north");

        Map<String, String> officeMetadata = new HashMap<>();
        officeMetadata.put("type", "office");
        officeMetadata.put("level", "42");

        Address home = new Address("123 Main Street", "Metropolis", homeMetadata);
        Address office = new Address("500 Tech Park", "Gotham", officeMetadata);

        Person alice = new Person("Alice Johnson", home, Arrays.asList("early adopter", "beta tester"),
                new Object[]{"notes", 42, Arrays.asList("nested", "strings")});

        Person bob = new Person("Bob Smith", office, Arrays.asList("power user", "Street smarts"),
                new Object[]{"misc", 7, new String[]{"array", "street"}});

        return new Object[]{alice, bob};
    }

    /**
     * Sample data structure representing a person for testing purposes only.
     */
    private static final class Person {
        private final String name;
        private final Address address;
        private final List<String> labels;
        private final Object[] misc;

        private Person(String name, Address address, List<String> labels, Object[] misc) {
            this.name = name;
            this.address = address;
            this.labels = labels;
            this.misc = misc;
        }
    }

    /**
     * Sample data structure representing an address for testing purposes only.
     */
    private static final class Address {
        private final String street;
        private final String city;
        private final Map<String, String> metadata;

        private Address(String street, String city, Map<String, String> metadata) {
            this.street = street;
            this.city = city;
            this.metadata = metadata;
        }
    }
}
