/*
 * String-keyed HashMap that is reused through a shared pool of four instead of being allocated per
 * use. obtain returns a pooled or new map, put2 and putAll2 return the map for chaining, and
 * release clears it and hands it back to the pool. The private constructor makes obtain the only
 * way to get one outside the class.
 */
package cn.selberix.ucc.tools.stat;

import cn.selberix.ucc.core.export.dependencies.StatReporter;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.pool.Recyclable;

import java.util.HashMap;
import java.util.Map;

public class RecyclableMapImp extends HashMap<String, Object> implements Recyclable, StatReporter.ReleasableMap<String, Object> {

    /**
     * Holds at most four idle maps; a release when four are already stored leaves the map to be
     * garbage collected, since release ignores the pool's false result.
     */
    private static final ObjectPool<RecyclableMapImp> objectPool = new ObjectPool<>(4, new ObjectFactory<RecyclableMapImp>() {
        @Override
        public RecyclableMapImp generate() {
            return new RecyclableMapImp();
        }
    });

    public static RecyclableMapImp obtain() {
        return objectPool.acquire();
    }

    public RecyclableMapImp put2(String key, Object value) {
        super.put(key, value);
        return this;
    }

    public RecyclableMapImp putAll2(Map<? extends String, ?> m) {
        super.putAll(m);
        return this;
    }

    @Override
    public void recycle() {
        // Called by the pool before storing, so a map from obtain starts empty.
        clear();
    }

    /**
     * A map must not be used after release because obtain may hand it out again; releasing it
     * again while it is stored throws IllegalStateException.
     */
    @Override
    public void release() {
        objectPool.release(this);
    }

    private RecyclableMapImp() {}
}
