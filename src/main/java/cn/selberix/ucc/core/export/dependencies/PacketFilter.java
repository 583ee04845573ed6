/*
 * A predicate deciding whether a given Packet is accepted.
 */
package cn.selberix.ucc.core.export.dependencies;

import cn.selberix.ucc.core.export.entity.Packet;

public interface PacketFilter {
    boolean accepts(Packet packet);
}
