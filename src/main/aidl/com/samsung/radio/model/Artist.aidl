package com.samsung.radio.model;

parcelable Artist;
