package com.samsung.radio.model;

parcelable ServiceInfo;
