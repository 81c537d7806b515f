/*
 * Callback contract for loader results: filtered promotion lists tagged with one of the two zone
 * constants, and error reports from the loader callbacks.
 */
package com.samsung.radio.fragment.createstation.promotion;

import com.samsung.radio.model.SearchPromtionItem;

import java.util.List;

public interface IPromotionStation {
	int PROMOTION_TYPE_SEARCH_ZONE = 1000;
	int PROMOTION_TYPE_LIST_ZONE = 2000;
	void updatePromotionList(int promotionType, List<SearchPromtionItem> list) ;
	void resultFromLoaderCallback(int responseType, int i, int errorType, String msg);
}
