/*
 * Declares a class with no fields or methods of its own.
 */
package com.solralix.xjt.entity;

public class CheckNew {
}
