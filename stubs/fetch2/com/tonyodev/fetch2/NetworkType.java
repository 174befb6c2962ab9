// Stand-in for com.tonyodev.fetch2.NetworkType.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
