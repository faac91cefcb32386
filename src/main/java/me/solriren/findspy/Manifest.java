/*
 * Holds the full name string of the app's C2D_MESSAGE permission.
 */
package me.solriren.findspy;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="me.solriren.findspy.permission.C2D_MESSAGE";
  }
}
