package com.samsung.radio.model;

parcelable UserInfo;
