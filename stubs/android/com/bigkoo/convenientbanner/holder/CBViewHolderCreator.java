// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner, not served): makes a
// Holder for each page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
