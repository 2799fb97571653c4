package app.util;

import androidx.annotation.RecentlyNonNull;

import common.ObjectUtils;

/**
 * ArrayUtils contains methods to search arrays.
 */
public final class ArrayUtils {

    /**
     * Esegue una ricerca lineare del valore in un array di interi.
     *
     * @return true se l'array non è null e contiene il valore
     */
    public static boolean containsInt(@RecentlyNonNull int[] array, int value) {
        // A null array gives false instead of throwing.
        if (array == null) {
            return false;
        }
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Verifica se la fonte contiene l'elemento target.
     *
     * @param source la fonte dove cercare la presenza del target.
     * @param target elemento da trovare nella source.
     *
     * @return true se {@code source} contiene {@code target}.
     */
    public static <T> boolean contains(@RecentlyNonNull T[] source,
            @RecentlyNonNull T target) {
        // A null source is treated as empty, so the result is false.
        int length = source != null ? source.length : 0;
        for (int i = 0; i < length; i++) {
            T item = source[i];
            if (!ObjectUtils.equal(item, target)) {
                continue;
            }

            // Returns on the first match. i starts at 0, so this is always true here.
            return i >= 0;
        }
        return false;
    }
}
