package com.samsung.radio.model;

parcelable Track;
