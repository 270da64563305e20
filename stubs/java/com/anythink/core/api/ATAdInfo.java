// Stand-in for the TopOn (AnyThink) ad SDK (com.anythink), which no registry serves: facts about
// a shown ad, passed to the listener's show, click and dismiss callbacks (never made here).
package com.anythink.core.api;

public class ATAdInfo {
}
