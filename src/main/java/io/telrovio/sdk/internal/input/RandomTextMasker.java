/*
 * Replaces characters with randomly drawn ones and remembers each choice, so an input character
 * masks the same way on every call until reset. forwardMap holds input to mask and reverseMap
 * holds mask to input; mask fills both, maskText calls mask for each kept character, and reset
 * clears both.
 */
package io.telrovio.sdk.internal.input;

import io.telrovio.sdk.Logger;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

public final class RandomTextMasker implements TextMasker {
    // start character and size of each range that mask characters are picked from
    public final List<Pair<Character, Integer>> charMappings;
    public final HashMap<Character, Character> forwardMap;
    public final HashMap<Character, Character> reverseMap;

    public RandomTextMasker() {
        // Five ranges; a pair such as (65, 26) yields characters 65 through 90, since the size
        // bounds the offset added to the start.
        this.charMappings = CollectionsKt.listOf(new Pair[]{TuplesKt.to((char) 192, 495), TuplesKt.to((char) 65, 26), TuplesKt.to((char) 97, 26), TuplesKt.to((char) 1008, 147), TuplesKt.to((char) 7680, 255)});
        this.forwardMap = new HashMap<>();
        this.reverseMap = new HashMap<>();
    }

    @Override
    public final char mask(char c) {
        // A character seen before returns its earlier mask, so repeated characters mask alike.
        Character masked = this.forwardMap.get(c);
        if (masked == null) {
            // A range is chosen uniformly first, then an offset within it, so each range is
            // equally likely whatever its size; range (97, 26) with offset 3 gives character 100.
            Pair<Character, Integer> mapping = this.charMappings.get(Random.Default.nextInt(this.charMappings.size()));
            masked = (char) (mapping.getFirst() + Random.Default.nextInt(mapping.getSecond()));
            // Counts retries; with the first draw, at most 11 candidates are tried before the
            // fallback.
            int i = 0;
            // retry while the picked character already masks another one
            while (this.reverseMap.get(masked) != null && i < 10) {
                mapping = this.charMappings.get(Random.Default.nextInt(this.charMappings.size()));
                masked = (char) (mapping.getFirst() + Random.Default.nextInt(mapping.getSecond()));
                i++;
            }
            // When the last retry is in use too, any character from 1 to 65535 is used, without
            // checking the reverse map.
            if (this.reverseMap.get(masked) != null) {
                Logger.INSTANCE.warn("TextMasker", "Unable to find random character in 10 attempts", null);
                masked = (char) (Random.Default.nextInt(65535) + 1);
            }
            // Both maps are written together so later draws see this mask as taken.
            this.forwardMap.put(c, masked);
            this.reverseMap.put(masked, c);
        }
        return masked;
    }

    @Override
    public final void reset() {
        this.forwardMap.clear();
        this.reverseMap.clear();
    }

    @Override
    public final String maskText(CharSequence charSequence) {
        if (charSequence == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // only the first 256 characters are masked
        StringBuilder truncated = new StringBuilder();
        // The loop walks the whole input but keeps only indices 0 to 255, so a 300-character input
        // yields 256 masked characters.
        for (int i = 0; i < charSequence.length(); i++) {
            char c = charSequence.charAt(i);
            if (i < 256) {
                truncated.append(c);
            }
        }
        // Every kept character goes through mask, so the result has the kept prefix's length and
        // repeats share one mask.
        for (char c : truncated.toString().toCharArray()) {
            sb.append(mask(c));
        }
        return sb.toString();
    }
}
