package com.jallevan.playreadydrm.ttml;

// [§11.1] Element information items of type animation ('set') change style values over time.
abstract class Animation extends XML
{
}
