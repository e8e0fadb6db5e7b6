/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.obvora.drchess;

public abstract class AbstractBoardListener {
}
