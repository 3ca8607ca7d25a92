/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dranovio.exhibitor;

public abstract class ExhibitorBase {
}
