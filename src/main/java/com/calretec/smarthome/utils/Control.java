package com.calretec.smarthome.utils;

/**
 * One entry of a notify's controls list; no part of the app reads its content.
 */
public class Control {
}
