package com.renmeno.util;

import java.util.jar.JarEntry;

/**
 * <code>JarEntry</code>의 정렬에 사용된다.
 *
 */
public class JarEntryComparator implements Comparable {
	
	public JarEntry je;
	public JarEntryComparator(JarEntry je){
		this.je = je;
	}
	/* 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		try {
			JarEntryComparator compared = (JarEntryComparator)o;
			// Orders wrappers by entry name in case-sensitive String order, so "A.class" sorts
			// before "a.class".
			return je.getName().compareTo(compared.je.getName());
		}catch(ClassCastException ccex){
			System.out.println("비교대상은  JarEntry이어야 합니다.");
			// A non-wrapper argument prints a message and returns Integer.MIN_VALUE, ranking this
			// entry before it.
			return Integer.MIN_VALUE;
		}
		
	}

}
