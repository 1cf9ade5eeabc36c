package com.vellara.ysj.http.model;

import java.io.Serializable;

/** The user of an order (OrderData.user); no field of it is read. */
public class OrderUser implements Serializable {
}
