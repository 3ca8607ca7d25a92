/*
 * An empty abstract class here, with no fields, methods or behavior.
 */
package com.dranovio.exhibitor;

public abstract class ReservedBaseThree {
}
