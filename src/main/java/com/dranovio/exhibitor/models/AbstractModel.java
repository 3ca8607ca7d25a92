/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.dranovio.exhibitor.models;

public abstract class AbstractModel {

}
