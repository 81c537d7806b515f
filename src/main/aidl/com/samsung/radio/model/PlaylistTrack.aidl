package com.samsung.radio.model;

parcelable PlaylistTrack;
