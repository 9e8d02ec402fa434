/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.dalrira.healthguard.activity;

class EmptyPlaceholder {
}
