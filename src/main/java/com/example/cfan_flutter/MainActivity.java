/*
 * Declares MainActivity as an empty subclass of g_2, adding no behaviour of its own.
 */
package com.example.cfan_flutter;

import xa.g_2;

public final class MainActivity extends g_2 {
}
