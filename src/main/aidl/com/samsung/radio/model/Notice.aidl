package com.samsung.radio.model;

parcelable Notice;
