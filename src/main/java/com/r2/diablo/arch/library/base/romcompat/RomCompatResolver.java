package com.r2.diablo.arch.library.base.romcompat;

import com.r2.diablo.arch.library.base.romcompat.impl.EmuiRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.FlymeRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.MiuiRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.OppoRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.QikuRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.VivoRomCompat;

/**
 * Rom compat 解析类.
 * <p>
 * 根据当前手机 Rom category and version，解析出对应的 Rom Compat。
 * 如果无法匹配，那么返回默认的 Rom 对应的操作流集合。
 */
public class RomCompatResolver {

    private RomCompatResolver() {
    }

    /**
     * 根据当前 Rom 的信息，得到对应的 Rom 的操作实现
     *
     * @return 当前 Rom Compat
     */
    public static RomCompat resolve() {
        String romName = RomUtil.getName();
        String version = RomUtil.getVersion();

        // Checks run in order and the first match wins. OPPO needs single-digit parts, e.g. "V3.0"
        // or "V5.1.2"; "V6.0" or "V3.10" fall through. EMUI needs a prefix, an underscore and a
        // major of 4, 5, 8 or 9, e.g. "EmotionUI_8.0.1". A null version never matches.
        if ("OPPO".equalsIgnoreCase(romName) && version != null && version.matches("^V[35]\\.\\d(\\.\\d)?$")) {
            // OPPO V3.x or V5.x
            return new OppoRomCompat();
        } else if ("VIVO".equalsIgnoreCase(romName)) {
            // VIVO x
            return new VivoRomCompat();
        } else if ("EMUI".equalsIgnoreCase(romName) && version != null && version.matches("^\\w*_[4589]\\.\\d(\\.\\d)?$")) {
            // 华为 EMUI x
            return new EmuiRomCompat();
        } else if ("MIUI".equalsIgnoreCase(romName)) {
            // 小米 MIUI
            return new MiuiRomCompat();
        } else if ("FLYME".equalsIgnoreCase(romName)) {
            // 魅族 FLYME
            return new FlymeRomCompat();
        } else if (RomUtil.isQiku()) {
            // 奇酷
            return new QikuRomCompat();
        }
        // Any ROM not matched above, including OPPO or EMUI with other versions, gets the default.
        return new RomCompat.DefaultRomCompat();
    }
}
