/*
 * Extension functions read display data from a list item by checking its runtime subclass. Most
 * card-level getters go through getCard, which turns a RecommendBean into its first material and a
 * CardBean into itself, so one call serves both kinds of item. Unmatched types give null, 0 or
 * false instead of failing.
 */
package com.r2.diablo.arch.mpass.base.model

/**
 * 获取卡片类型
 */
fun ItemBean.getCardType(): Long? {
    // Any other item gives 0 rather than null, while a RecommendBean without a style gives null.
    return if (this is RecommendBean) {
        this.style?.styleId
    } else {
        0
    }
}

/**
 * 获取卡片ID
 */
fun ItemBean.getCardId(): Long? {
    return this.getCard()?.materialId
}


/**
 * 获取标题
 */
fun ItemBean.getTitle(): String? {
    return when (this) {
        is TitleBean -> {
            title
        }
        else -> null
    }
}

/**
 * 获取位置ID
 */
fun ItemBean.getPositionId(): Long? {
    return when (this) {
        is RecommendBean -> {
            positionId
        }
        else -> null
    }
}

/**
 * 获取卡片
 */
fun ItemBean.getCard(): CardBean? {
    return when (this) {
        is RecommendBean -> {
            // Only the first material counts; an empty list gives null.
            materials?.firstOrNull()
        }
        is CardBean -> {
            this
        }
        else -> null
    }
}

/**
 * 获取所有卡片
 */
fun ItemBean.getCards(): List<CardBean>? {
    return when (this) {
        is RecommendBean -> {
            materials
        }
        else -> null
    }
}

/**
 * 获取卡片链接
 */
fun ItemBean.getCardLink(): LinkBean? {
    return when (this) {
        is CardBean -> {
            link
        }
        else -> null
    }
}

/**
 * 卡片是否有链接
 */
fun ItemBean.hasCardLink(): Boolean {
    // getCardLink only handles CardBean, so a RecommendBean is false here even when its first
    // material has a link.
    return !getCardLink()?.linkUrl.isNullOrEmpty()
}

/**
 * 获取更多链接
 */
fun ItemBean.getMoreLink(): LinkBean? {
    return when (this) {
        is RecommendBean -> {
            link
        }
        else -> null
    }
}

/**
 * 卡片更多链接
 */
fun ItemBean.hasMoreLink(): Boolean {
    return !getMoreLink()?.linkUrl.isNullOrEmpty() && getMoreLink()?.linkUrl?.contains("://") ?: false
}

/**
 * 获取图片
 */
fun ItemBean.getImageUrl(): String? {
    return getCard()?.imageUrls?.firstOrNull()
}

/**
 * 获取在玩人数
 */
fun ItemBean.getPlayerCount(): Int {
    // A missing card or a null player count both give 0.
    return getCard()?.player ?: 0
}

/**
 * 获取小游戏
 */
fun ItemBean.getGame(): MiniGameBean? {
    val card = getCard()
    // When a card exists, its game is returned even if null, and the item itself is not checked as
    // a MiniGameBean.
    if (card != null) {
        return card.game
    }

    if (this is MiniGameBean) {
        return this
    }
    return null
}
