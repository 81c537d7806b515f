package com.samsung.radio.model;

parcelable Playlist;
