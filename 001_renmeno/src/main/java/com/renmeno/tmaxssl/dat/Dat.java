/*
 * Empty class whose class object serves as the anchor for loading the KATEST.sample resource.
 */
package com.renmeno.tmaxssl.dat;

public class Dat {

}
