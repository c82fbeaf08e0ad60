package cn.com.pelnofen.faceservice.export.bean;

parcelable FaceDetails;
