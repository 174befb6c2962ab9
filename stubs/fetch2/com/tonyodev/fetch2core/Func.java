// Stand-in for com.tonyodev.fetch2core.Func (Fetch 3.x callback).
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
