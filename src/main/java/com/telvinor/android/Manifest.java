/*
 * Holds string constants naming custom permissions, so code can refer to them by field instead of
 * repeating the literal names.
 */
package com.telvinor.android;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String A4S_READ_DATABASE="de.lieferservice.android.provider.A4S_READ_DATABASE";
    public static final java.lang.String A4S_SEND="de.lieferservice.android.permission.A4S_SEND";
    public static final java.lang.String A4S_WRITE_DATABASE="de.lieferservice.android.provider.A4S_WRITE_DATABASE";
    public static final java.lang.String C2D_MESSAGE="de.lieferservice.android.permission.C2D_MESSAGE";
  }
}
