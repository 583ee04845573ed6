/*
 * Packet filter that accepts every packet unconditionally, so nothing is ever filtered out.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import cn.selberix.ucc.core.export.dependencies.PacketFilter;
import cn.selberix.ucc.core.export.entity.Packet;

public class AllowAllFilter implements PacketFilter {
    @Override
    public boolean accepts(Packet packet) {
        return true;
    }
}
