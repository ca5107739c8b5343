package com.bravano.vvportal.model;

public class Book {
}
