// Stand-in for com.tonyodev.fetch2.Priority.
package com.tonyodev.fetch2;

public enum Priority {
    NORMAL, HIGH
}
