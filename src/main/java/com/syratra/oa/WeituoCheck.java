/*
 * Declares a Thread subclass that adds no fields or methods.
 */
package com.syratra.oa;

public class WeituoCheck extends Thread {
}
