/*
 * An empty final class; it declares no constants or other members.
 */
package com.dalrira.healthguard;

public final class Constants {
}
