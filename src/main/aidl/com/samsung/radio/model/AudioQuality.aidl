package com.samsung.radio.model;

parcelable AudioQuality;
