/*
 * Marker type bounding which classes SetGetJson can build from JSON.
 */
package com.example.ytds_yiti.bean;

public interface ImModel {
}
