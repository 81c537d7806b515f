package com.samsung.radio.model;

parcelable Station;
