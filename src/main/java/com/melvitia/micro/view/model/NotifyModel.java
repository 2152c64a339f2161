package com.melvitia.micro.view.model;

/**
 * 推送
 */
public class NotifyModel {
}
