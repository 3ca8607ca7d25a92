/*
 * Declares an empty abstract base class that has no members.
 */
package com.dranovio.exhibitor;

public abstract class ExhibitorBase2 {
}
