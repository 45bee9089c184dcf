/*
 * Gives JarEntry wrappers a natural order by entry name.
 */
package com.renmeno.tmaxssl.util;

import java.util.jar.JarEntry;

public class JarEntryComparator implements Comparable {

    public JarEntry je;

    public JarEntryComparator(JarEntry je) {
        this.je = je;
    }

    @Override
    public int compareTo(Object o) {
        try {
            // A non-wrapper argument fails this cast; the catch prints a notice and returns
            // Integer.MIN_VALUE, ranking this first.
            JarEntryComparator compared = (JarEntryComparator) o;
            return this.je.getName().compareTo(compared.je.getName());
        }catch (ClassCastException ccex) {
            System.out.println("비교대상은  JarEntry이어야 합니다.");
            return Integer.MIN_VALUE;
        }
    }
}
