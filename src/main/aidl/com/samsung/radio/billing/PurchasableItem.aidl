package com.samsung.radio.billing;

parcelable PurchasableItem;
