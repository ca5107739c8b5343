package com.bravano.vvportal.entity;

public class Category {
}
