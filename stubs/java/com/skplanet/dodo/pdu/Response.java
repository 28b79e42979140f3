// Stand-in for the SK store plugin's answer: a result code and the products it names.
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response {
    public final Result result = new Result();

    public static class Result {
        public String code;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public int validity;
    }
}
